// Stand-in for the Easemob IM 2.x SDK: messages and conversations kept in memory.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
