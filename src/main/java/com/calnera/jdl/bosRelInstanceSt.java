package com.calnera.jdl;

import java.io.Serializable;

/**
 * One relationship instance: its id, and whether it was reached from its from end.
 */
public class bosRelInstanceSt implements Serializable {

   /**
    * relationship id
    */
   public String id;

   /**
    * true when the relationship was reached from its from end
    */
   public boolean from;

   public bosRelInstanceSt (
      String pId,
      boolean pFrom)
   {
      id = pId;
      from = pFrom;
   }
}
