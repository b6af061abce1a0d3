package com.selbeTix;

/**
 * Within com.selbeTix, an unqualified Manifest refers to this class, not android.Manifest.
 */
public final class Manifest {
    public static final class permission {
       public static final String C2D_MESSAGE = "com.example.android.selbeTix.permission.C2D_MESSAGE";
    }
}
