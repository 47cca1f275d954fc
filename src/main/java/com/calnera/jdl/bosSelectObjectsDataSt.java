/*
 * Holds a page of selected objects and the client tasks raised with it, coding both arrays through
 * bosArrays in a fixed order.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * A page of selected objects with the client tasks raised.
 */
public class bosSelectObjectsDataSt implements Serializable {

   /**
    * the objects
    */
   public bosSelectObjectsSt[] objects;

   /**
    * client tasks
    */
   public bosClientTaskSt[] tasks;

   public bosSelectObjectsDataSt () {}

   public bosSelectObjectsDataSt (
      bosSelectObjectsSt[] pObjects,
      bosClientTaskSt[] pTasks)
   {
      objects = pObjects;
      tasks = pTasks;
   }

   /**
    * Objects come first, then tasks, as encode writes them; each array is coded by its own
    * bosArrays helper.
    */
   public bosSelectObjectsDataSt (MatrixSerializable s) throws Exception {
      objects = bosArrays.bosSelectObjectsStArray (s);
      tasks = bosArrays.bosClientTaskStArray (s);
   }

   public void encode (MatrixSerializable s) throws Exception {
      bosArrays.bosSelectObjectsStArray (s, objects);
      bosArrays.bosClientTaskStArray (s, tasks);
   }
}
