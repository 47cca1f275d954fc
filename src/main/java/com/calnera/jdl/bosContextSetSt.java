/*
 * Carries the user, tenant and tenant uid the kernel reports after a context is set, and moves
 * them through a MatrixSerializable stream.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Reply to setting a kernel context: whom it now runs as.
 */
public class bosContextSetSt implements Serializable {

   /**
    * user name
    */
   public String user;

   /**
    * tenant name
    */
   public String tenant;

   /**
    * tenant uid
    */
   public String tenantUid;

   public bosContextSetSt () {}

   public bosContextSetSt (
      String pUser,
      String pTenant,
      String pTenantUid)
   {
      user = pUser;
      tenant = pTenant;
      tenantUid = pTenantUid;
   }

   /**
    * Reads the three strings in the order encode writes them, so the two methods must change
    * together or every field shifts.
    */
   public bosContextSetSt (MatrixSerializable s) throws Exception {
      user = s.decodeString ();
      tenant = s.decodeString ();
      tenantUid = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (user);
      s.encodeString (tenant);
      s.encodeString (tenantUid);
   }
}
