/*
 * Plain holder of a name and a selection flag that starts false.
 */
package cn.talvizo.jxb.bean;

public class EnvironmentData {
	public boolean isSelected = false;
	public String name;
}
