package com.my.mcgc;

public class MCGCSaveConflictException extends MCGCException {
    private final MCGCSave mServerSave;

    MCGCSaveConflictException(MCGCSave serverSave) {
        // 57351 is the code callers receive for a save conflict.
        super(57351);
        mServerSave = serverSave;
    }

    /**
     * Gets server save with greater revision than local.
     * @return Save fetched from server.
     */
    public MCGCSave serverSave() {
        return mServerSave;
    }
}
