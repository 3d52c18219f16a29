/*
 * Declares an empty public class with no fields or methods.
 */
package cn.talvizo.jxb;

public class DrawerMenuFragment {}
