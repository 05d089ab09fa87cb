package com.pelnenor.ncheckcloud.util;

public class VersionUtil {

  public static int versionCompare(String version) {
    String[] splitedVersion = version.split("\\.");
    String[] splitedOtherVersion = "5.1.15.540".split("\\.");
    int coef = 0;
    for (int i = 0; i < splitedVersion.length; i++) {
      if (i < splitedOtherVersion.length) {
        if (splitedVersion[i].equals(splitedOtherVersion[i])) {
          coef = i + 1;
        } else {
          break;
        }
      } else {
        break;
      }
    }

    if (coef < splitedVersion.length && coef < splitedOtherVersion.length) {
      // A non-numeric part here throws NumberFormatException.
      int s1 = Integer.valueOf(splitedVersion[coef]);
      int s2 = Integer.valueOf(splitedOtherVersion[coef]);
      return Integer.signum(Integer.compare(s1, s2));
    }

    return Integer.signum(splitedVersion.length - splitedOtherVersion.length);
  }

}
