package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * A client task from the kernel: a reason (bosClientTaskEn value) and its text.
 */
public class bosClientTaskSt implements Serializable {

   /**
    * reason, a bosClientTaskEn value
    */
   public int reason;

   /**
    * message text or data
    */
   public String data;

   public bosClientTaskSt () {}

   public bosClientTaskSt (
      int pReason,
      String pData)
   {
      reason = pReason;
      data = pData;
   }

   public bosClientTaskSt (MatrixSerializable s) throws Exception {
      reason = s.decodeInteger ();
      data = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeInteger (reason);
      s.encodeString (data);
   }
}
