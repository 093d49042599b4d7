package de.fensavia.daisyapp;

import android.app.Application;

import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.util.FavoriteManager;
import de.fensavia.daisyapp.util.HistoryManager;
import de.fensavia.daisyapp.util.NoteManager;
import de.fensavia.daisyapp.util.PointValueManager;

/**
 * Loads the bundled data and sets up the managers once per process. The managers resolve their
 * stored identifiers through DataManager, so the data is loaded first.
 */
public class DaisyApplication extends Application {

    /**
     * The one preferences file of the app, shared by the managers and the settings screens.
     */
    public static final String PREFERENCES_NAME = "daisy";

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.loadDataIfNeeded(this);

        PointValueManager.init(this);
        FavoriteManager.init(this);
        NoteManager.init(this);
        HistoryManager.init(this);
    }
}
