/*
 * JSON envelope written by controllers, the upload servlet and the exception resolver: success
 * uses errcode 0 and the resolver uses 500.
 */
package cn.elnorix.common.controller;

/**
 * 接口返回的JSON包体：errcode为0表示成功
 */
public class Resource {

	private int errcode;
	private String message;
	private Object data;

	public Resource() {
	}

	public Resource(int errcode, String message, Object data) {
		this.errcode = errcode;
		this.message = message;
		this.data = data;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
