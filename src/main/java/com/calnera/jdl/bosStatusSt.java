/*
 * Wraps the client tasks a call raised and codes them as one array through bosArrays.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Reply carrying the client tasks a call raised.
 */
public class bosStatusSt implements Serializable {

   /**
    * client tasks
    */
   public bosClientTaskSt[] tasks;

   public bosStatusSt () {}

   public bosStatusSt (
      bosClientTaskSt[] pTasks)
   {
      tasks = pTasks;
   }

   /**
    * Reads back the single array encode writes; this class writes nothing else.
    */
   public bosStatusSt (MatrixSerializable s) throws Exception {
      tasks = bosArrays.bosClientTaskStArray (s);
   }

   public void encode (MatrixSerializable s) throws Exception {
      bosArrays.bosClientTaskStArray (s, tasks);
   }
}
