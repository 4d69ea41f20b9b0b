package com.misarel.everisk.checkers.cert;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.HashUtil;

public final class CertHelper {

    /**
     * @return the MD5 hex of the package's first signature, "" when unknown
     */
    @SuppressWarnings("deprecation")
    public static String getCertMd5(String packageName) {
        try {
            Signature[] signatures = Agent.getContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return HashUtil.md5Bytes(signatures[0].toByteArray());
        } catch (Exception e) {
            new StringBuilder("getCertMd5 exception : ").append(e);
        }
        return "";
    }
}
