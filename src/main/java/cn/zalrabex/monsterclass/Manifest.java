/*
 * Holds the app's custom permission names for C2D and JPush messages as string constants.
 */
package cn.zalrabex.monsterclass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.zalrabex.monsterclass.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "cn.zalrabex.monsterclass.permission.JPUSH_MESSAGE";
  }
}
