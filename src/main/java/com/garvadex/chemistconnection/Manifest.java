package com.garvadex.chemistconnection;

public final class Manifest {
    public static final class permission {
        // Permission so that only this app's GCM can cause the system to broadcast messages
        public static final String C2D_MESSAGE = "com.garvadex.chemistconnect.permission.C2D_MESSAGE";
    }
}
