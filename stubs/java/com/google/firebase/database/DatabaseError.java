// Stand-in for Firebase Realtime Database errors (the in-process tree reports none).
package com.google.firebase.database;

public class DatabaseError {
}
