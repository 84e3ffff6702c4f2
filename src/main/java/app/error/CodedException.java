/*
 * A checked exception that carries an integer code alongside its message; the code is set once in
 * either constructor and read back through getCode.
 */
package app.error;

import common.Checks;

public class CodedException extends Exception {
    private final int code;
    public CodedException(String message, int code){
        // Both constructors pass the message through Checks.requireNotEmpty before handing it to
        // Exception.
        super(Checks.requireNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }
    public CodedException(String message, int code, Throwable cause){
        super(Checks.requireNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

}
