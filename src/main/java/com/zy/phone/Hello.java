/*
 * Console entry point that only prints Hello.
 */
package com.zy.phone;

public class Hello {

	public static void main(String[] args) throws Exception {
		try {
			System.out.println("Hello");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
