package com.bridania.master.photobingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PhotoBingoPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The bingo card: a 3 by 3 board of squares from PhotoBingoClient (mode 0 official, 1
 * generated). Tapping a square takes its photo; a square with a photo is done. A full row, column
 * or diagonal is a bingo, offered for sharing. The board and its photos are kept in
 * PhotoBingoPreferences ("BINGO_01" is set while a board is in play), so a restart resumes it.
 */
public class PhotoBingoFragment extends BaseFragment {

    public interface Callback {
        void onDismissShare();

        void onNewBoard();

        void onExitBoard();
    }

    static final String KEY_BOARD_STARTED = "BINGO_01";
    static final String KEY_CARDS = "BINGO_CARDS";
    static final String KEY_PHOTO_PREFIX = "BINGO_PHOTO_";
    private static final String ARG_MODE = "mode";
    private static final int SIZE = 3;
    private static final int REQUEST_PHOTO = 4711;
    private static final String CARD_SEPARATOR = "\n";

    private Callback callback;
    private LinearLayout board;
    private TextView loadingText;
    private List<String> cards;
    private int pendingSquare = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Resumes the board in play. */
    public static PhotoBingoFragment newInstance() {
        return new PhotoBingoFragment();
    }

    /** Starts a new board of the given card mode. */
    public static PhotoBingoFragment newInstance(int mode) {
        PhotoBingoFragment fragment = new PhotoBingoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        board = (LinearLayout) view.findViewById(R.id.photo_bingo_board);
        loadingText = (TextView) view.findViewById(R.id.photo_bingo_loading);
        view.findViewById(R.id.photo_bingo_new_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBoard();
                callback.onNewBoard();
            }
        });
        view.findViewById(R.id.photo_bingo_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExitBoard();
            }
        });
        if (savedInstanceState != null) {
            pendingSquare = savedInstanceState.getInt("pendingSquare", -1);
        }

        if (getArguments() != null && getArguments().containsKey(ARG_MODE) && savedInstanceState == null) {
            clearBoard();
        }
        loadBoard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingSquare", pendingSquare);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private PhotoBingoPreferences preferences() {
        return PreferencesFactory.getActivePhotoBingoPreferences();
    }

    private void clearBoard() {
        PhotoBingoPreferences preferences = preferences();
        for (int i = 0; i < SIZE * SIZE; i++) {
            preferences.putBingoString(KEY_PHOTO_PREFIX + i, "");
        }
        preferences.putBingoString(KEY_CARDS, "");
        preferences.putBingoBoolean(KEY_BOARD_STARTED, false);
    }

    /**
     * The saved board, or a new one from the cards of the chosen mode; while the cards have not
     * arrived yet this asks again every second.
     */
    private void loadBoard() {
        String saved = preferences().getBingoString(KEY_CARDS, "");
        if (!TextUtils.isEmpty(saved)) {
            cards = Arrays.asList(saved.split(CARD_SEPARATOR));
        } else {
            int mode = getArguments() != null ? getArguments().getInt(ARG_MODE, 0) : 0;
            List<String> fetched = mode == 0 ? PhotoBingoClient.getOfficialCards(true) : PhotoBingoClient.getRandomCards(true);
            if (fetched == null || fetched.size() < SIZE * SIZE) {
                loadingText.setVisibility(View.VISIBLE);
                if (fetched == null) {
                    PhotoBingoClient.retrievePhotoBingo(getActivity());
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            loadBoard();
                        }
                    }
                }, 1000);
                return;
            }
            cards = fetched.subList(0, SIZE * SIZE);
            preferences().putBingoString(KEY_CARDS, TextUtils.join(CARD_SEPARATOR, cards));
            preferences().putBingoBoolean(KEY_BOARD_STARTED, true);
        }
        loadingText.setVisibility(View.GONE);
        drawBoard();
    }

    private void drawBoard() {
        board.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int row = 0; row < SIZE; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < SIZE; column++) {
                final int square = row * SIZE + column;
                View squareView = inflater.inflate(R.layout.photo_bingo_square, rowLayout, false);
                ((TextView) squareView.findViewById(R.id.photo_bingo_square_text)).setText(cards.get(square));
                ImageView photo = (ImageView) squareView.findViewById(R.id.photo_bingo_square_photo);
                String photoPath = preferences().getBingoString(KEY_PHOTO_PREFIX + square, "");
                if (!TextUtils.isEmpty(photoPath)) {
                    photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
                    squareView.setActivated(true);
                }
                squareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto(square);
                    }
                });
                rowLayout.addView(squareView);
            }
            board.addView(rowLayout);
        }
    }

    private void takePhoto(int square) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getContext(), R.string.photo_bingo_no_camera, Toast.LENGTH_LONG).show();
            return;
        }
        pendingSquare = square;
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * The camera's photo (its "data" thumbnail) is saved for the square that asked for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || pendingSquare < 0 || data == null) {
            return;
        }
        Bitmap photo = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            return;
        }
        File file = new File(getContext().getFilesDir(), "photo_bingo_" + pendingSquare + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        preferences().putBingoString(KEY_PHOTO_PREFIX + pendingSquare, file.getAbsolutePath());
        pendingSquare = -1;
        drawBoard();
        if (hasBingo()) {
            showBingo();
        }
    }

    boolean hasBingo() {
        boolean[] done = new boolean[SIZE * SIZE];
        for (int i = 0; i < done.length; i++) {
            done[i] = !TextUtils.isEmpty(preferences().getBingoString(KEY_PHOTO_PREFIX + i, ""));
        }
        boolean diagonal = true;
        boolean antiDiagonal = true;
        for (int i = 0; i < SIZE; i++) {
            boolean row = true;
            boolean column = true;
            for (int j = 0; j < SIZE; j++) {
                row &= done[i * SIZE + j];
                column &= done[j * SIZE + i];
            }
            if (row || column) {
                return true;
            }
            diagonal &= done[i * SIZE + i];
            antiDiagonal &= done[i * SIZE + (SIZE - 1 - i)];
        }
        return diagonal || antiDiagonal;
    }

    /**
     * Offers to share the bingo; the board is finished either way, and closing the dialog goes
     * back to the landing page.
     */
    private void showBingo() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_bingo_bingo)
                .setMessage(R.string.photo_bingo_share_message)
                .setPositiveButton(R.string.photo_bingo_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_text));
                        startActivity(Intent.createChooser(share, getString(R.string.photo_bingo_share)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        clearBoard();
                        callback.onDismissShare();
                    }
                })
                .show();
    }
}
