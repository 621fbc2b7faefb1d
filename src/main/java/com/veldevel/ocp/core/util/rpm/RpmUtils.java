package com.veldevel.ocp.core.util.rpm;

import java.util.List;
import java.util.regex.Pattern;

public class RpmUtils {

    // e.g. oceanbase-ce-4.2.1.0-100000102023101717.el7.x86_64.rpm for 4.2.1.0 or 4.2.1.0-100000102023101717
    public static String findObRpm(List<String> rpmNames, String obVersion) {
        String regex = ".*-" + Pattern.quote(obVersion) + "[-.].*";
        return rpmNames.stream().filter(name -> name.matches(regex)).findFirst().orElse(null);
    }
}
