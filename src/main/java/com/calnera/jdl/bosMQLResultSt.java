package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Reply to an MQL command or a program call.
 */
public class bosMQLResultSt implements Serializable {

   /**
    * result text
    */
   public String[] results;

   /**
    * error text
    */
   public String[] errors;

   /**
    * client tasks the call raised
    */
   public bosClientTaskSt[] tasks;

   /**
    * 1 on success; for a program call its int result
    */
   public int status;

   public bosMQLResultSt () {}

   public bosMQLResultSt (
      String[] pResults,
      String[] pErrors,
      bosClientTaskSt[] pTasks,
      int pStatus)
   {
      results = pResults;
      errors = pErrors;
      tasks = pTasks;
      status = pStatus;
   }

   public bosMQLResultSt (MatrixSerializable s) throws Exception {
      results = bosArrays.bosStringArray (s);
      errors = bosArrays.bosStringArray (s);
      tasks = bosArrays.bosClientTaskStArray (s);
      status = s.decodeInteger ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      bosArrays.bosStringArray (s, results);
      bosArrays.bosStringArray (s, errors);
      bosArrays.bosClientTaskStArray (s, tasks);
      s.encodeInteger (status);
   }
}
