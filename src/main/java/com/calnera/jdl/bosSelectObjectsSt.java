package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * One object with its select values, in select order.
 */
public class bosSelectObjectsSt implements Serializable {

   /**
    * object id
    */
   public String id;

   /**
    * select expression and value pairs
    */
   public bosNameValueSt[] data;

   public bosSelectObjectsSt () {}

   public bosSelectObjectsSt (
      String pId,
      bosNameValueSt[] pData)
   {
      id = pId;
      data = pData;
   }

   public bosSelectObjectsSt (MatrixSerializable s) throws Exception {
      id = s.decodeString ();
      data = bosArrays.bosNameValueStArray (s);
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (id);
      bosArrays.bosNameValueStArray (s, data);
   }
}
