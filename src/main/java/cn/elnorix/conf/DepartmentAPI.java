/*
 * Declares an empty interface with no methods, constants or annotations.
 */
package cn.elnorix.conf;

public interface DepartmentAPI {}
