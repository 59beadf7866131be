/*
 * Keeps the app's data in one static SavedData object and persists it with Java object
 * serialization to save.sav in the app's files directory. load replaces data from that file, and
 * init starts over with a new object and writes it out.
 */
package com.elberio.wifischeduler.free;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Save {
    public static SavedData data;

    public static void save(Context context)
    {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "save.sav")));
            out.writeObject(data);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file creates and saves fresh data. Any other failure is only printed and leaves
     * data as it was, which is null on a first call.
     */
    public static void load(Context context) {
        try
        {
            if (!(new File(context.getFilesDir(), "save.sav").exists()))
            {
                init(context);
            }
            else {
                ObjectInputStream input = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "save.sav")));
                data = (SavedData) input.readObject();
                input.close();
            }
        }
        catch (FileNotFoundException e)
        {
            init(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void init(Context context)
    {
        Log.d("SAVE", "init");
        data = new SavedData();
        save(context);
    }
}
