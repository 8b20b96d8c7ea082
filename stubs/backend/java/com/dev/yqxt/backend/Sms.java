// Part of the replacement backend for the yqxt teacher app (not the real server).
// Stand-in for the SMS gateway: nothing is sent; each code is printed to the server log as
// "[sms] <mobile> <code>" and kept so that register can check it and tests can read it.
package com.dev.yqxt.backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Sms {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sent = new HashMap<>();  // last code per mobile
    private final Map<String, String> valid = new HashMap<>(); // code still usable per mobile

    synchronized String send(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sent.put(mobile, code);
        valid.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return code;
    }

    synchronized String last(String mobile) {
        return sent.get(mobile);
    }

    /** True when code is the live code of this mobile; a matching code is used up. */
    synchronized boolean check(String mobile, String code) {
        if (code == null || !code.equals(valid.get(mobile))) return false;
        valid.remove(mobile);
        return true;
    }
}
