package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares a profile (artist, stage or place) through the system share sheet, as a line of text
 * naming it and the festival. The text is built off the main thread; dispose the result to drop a
 * share that has not opened yet.
 */
public class Share {

    public Disposable shareModel(Context context, Artist artist) {
        return share(context, artist.getName());
    }

    public Disposable shareModel(Context context, Stage stage) {
        return share(context, stage.getName());
    }

    public Disposable shareModel(Context context, POI poi) {
        return share(context, poi.getName());
    }

    private Disposable share(final Context context, final String name) {
        return Single.<String>fromCallable(() -> context.getString(R.string.share_model_text, name,
                PreferencesFactory.getGlobalPreferences().getFestivalName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, text);
                    Intent chooser = Intent.createChooser(send, context.getString(R.string.share_using));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }, Throwable::printStackTrace);
    }
}
