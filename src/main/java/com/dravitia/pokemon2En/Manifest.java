/*
 * Exposes the C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.dravitia.pokemon2En;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pandagames.apps.kdlmen.permission.C2D_MESSAGE";
    }
}
