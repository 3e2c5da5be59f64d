// Stand-in for Account Kit errors.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        /**
         * Only this type exists here; the real enum lists many more.
         */
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ": " + type.getMessage();
    }
}
