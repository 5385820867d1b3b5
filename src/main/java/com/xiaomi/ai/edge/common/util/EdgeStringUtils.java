package com.xiaomi.ai.edge.common.util;

public class EdgeStringUtils {

  private EdgeStringUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * get whether string is null or empty.
   *
   * @param str string will be checked
   * @return is null or empty
   */
  public static boolean isEmpty(String str) {
    return (str == null) || (str.length() == 0);
  }

  public static boolean equals(String str1, String str2) {
    // Two nulls are equal. A single null is unequal to anything, on either side.
    return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
  }

  public static boolean equalsIgnoreCase(String str1, String str2) {
    // Handles null the same way as equals, but compares case-insensitively.
    return (str1 == null && str2 == null) || (str1 != null && str1.equalsIgnoreCase(str2));
  }

}
