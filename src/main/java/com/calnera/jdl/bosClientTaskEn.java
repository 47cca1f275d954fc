package com.calnera.jdl;

/**
 * Reasons of a client task (bosClientTaskSt.reason).
 */
public enum bosClientTaskEn {
   /** an error message for the user */
   ERRORMSG(1),
   /** a warning message for the user */
   WARNINGMSG(2),
   /** a notice message for the user */
   NOTICEMSG(3),
   /** asks the client to fetch and run the kernel's pending client tasks */
   UPDATECLIENTTASK(4);

   private final int value;

   bosClientTaskEn (int value) {
      this.value = value;
   }

   /** The reason as sent in bosClientTaskSt.reason. */
   public int value () {
      return value;
   }
}
