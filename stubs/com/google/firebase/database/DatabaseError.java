// Stand-in for the realtime database's DatabaseError.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
