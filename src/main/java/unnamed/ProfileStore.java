package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The one stored profile, kept in a record store so the login form and the settings survive a
 * restart. The hall and the games all read the same Profile object.
 */
public final class ProfileStore {

    private static final String STORE_NAME = "hallprofile";
    private static Profile profile;

    private ProfileStore() {
    }

    /**
     * Returns the profile, loading it from the record store on first use.
     */
    public static synchronized Profile get() {
        if (profile == null) {
            profile = new Profile();
            load(profile);
        }
        return profile;
    }

    /**
     * Makes p the stored profile, with its account and password the ones the login form is filled
     * with, and writes it out.
     */
    public static synchronized void save(Profile p) {
        profile = p;
        p.savedAccount = p.account;
        p.savedPassword = p.password;
        flush();
    }

    /**
     * Writes the profile to the record store. Errors are printed and otherwise ignored.
     */
    public static synchronized void flush() {
        Profile p = get();
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(p.savedAccount);
            out.writeUTF(p.savedPassword);
            out.writeUTF(p.avatarId);
            out.writeUTF(p.nickname);
            out.writeUTF(p.gender);
            out.writeBoolean(p.musicOn);
            out.writeBoolean(p.soundEnabled);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void load(Profile p) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                p.savedAccount = in.readUTF();
                p.savedPassword = in.readUTF();
                p.avatarId = in.readUTF();
                p.nickname = in.readUTF();
                p.gender = in.readUTF();
                p.musicOn = in.readBoolean();
                p.soundEnabled = in.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
