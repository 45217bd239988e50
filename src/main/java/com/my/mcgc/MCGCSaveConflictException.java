package com.my.mcgc;

public class MCGCSaveConflictException extends MCGCException {
    private final MCGCSave mServerSave;

    MCGCSaveConflictException(MCGCSave serverSave) {
        super(ERROR_SAVE_CONFLICT);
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
