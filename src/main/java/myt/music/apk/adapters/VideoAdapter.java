package myt.music.apk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import myt.music.apk.NativeAdBinder;
import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.models.MediaItem;
import myt.music.apk.views.DownloadViewHolder;

/**
 * The result list: MediaItem rows through DownloadViewHolder and native ad rows through
 * NativeAdBinder. Binding a row shows its state from the item's flags, so code that only changes
 * the flags and refreshes the list updates the row.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MEDIA = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_PROMO = 2;

    public List items;
    private final Context context;
    private final int layoutRes;
    private final MainActivity activity;

    public VideoAdapter(Context context, int layoutRes, List items, MainActivity activity) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof UnifiedNativeAd) {
            return TYPE_AD;
        }
        // Promo rows keep their own holders, since binding only ever turns the promo look on.
        return ((MediaItem) items.get(position)).type != null ? TYPE_PROMO : TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_AD) {
            return new NativeAdBinder(inflater.inflate(R.layout.native_banner_admob, parent, false));
        }
        return new DownloadViewHolder(context, inflater.inflate(layoutRes, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdBinder) {
            activity.populateNativeAd((UnifiedNativeAd) items.get(position), ((NativeAdBinder) holder).getAdView());
            return;
        }
        DownloadViewHolder row = (DownloadViewHolder) holder;
        MediaItem item = (MediaItem) items.get(position);
        row.bind(item);
        showListenState(row, item);
        showDownloadState(item.downloading && !item.isMp4Download, !item.mp3Path.equals(""), item.conversionPercent, item.converting,
                row.mp3Layout, row.downLoadingBar, row.mp3Percent, row.cancelMp3, row.tickMp3, row.downloadedPlayMp3);
        showDownloadState(item.downloading && item.isMp4Download, !item.mp4Path.equals(""), item.conversionPercent, item.converting,
                row.mp4Layout, row.mp4LoadingBar, row.mp4Percent, row.cancelMp4, row.tickMp4, row.downloadedPlayMp4);
    }

    /**
     * The playing row shows the conversion percent while its file is converted, then the stop
     * control once a stream or file is set; other rows show the play control.
     */
    private void showListenState(DownloadViewHolder row, MediaItem item) {
        boolean playing = item.playing;
        boolean converting = playing && item.converting;
        boolean started = playing && !item.converting && (!MainActivity.isAllowed
                || item.mp3Url != null || !item.mp3Path.equals("") || !item.mp4Path.equals(""));
        row.mp3Play.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        row.mp3Stop.setVisibility(started ? View.VISIBLE : View.INVISIBLE);
        row.playLoadingBar.setVisibility(playing && !started ? View.VISIBLE : View.INVISIBLE);
        row.listenPercent.setVisibility(converting ? View.VISIBLE : View.GONE);
        if (converting) {
            row.listenPercent.setText("%" + item.conversionPercent);
        }
    }

    /**
     * One download column: its button when idle, the loading bar (with the conversion percent
     * while converting) when busy, the tick and the open control once the file exists.
     */
    private void showDownloadState(boolean busy, boolean done, int percent, boolean converting, View button,
                                   View loading, TextView percentText, View cancel, View tick, View open) {
        button.setVisibility(busy || done ? View.INVISIBLE : View.VISIBLE);
        loading.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        percentText.setVisibility(busy && converting ? View.VISIBLE : View.GONE);
        if (busy && converting) {
            percentText.setText("%" + percent);
        }
        cancel.setVisibility(View.GONE);
        tick.setVisibility(done && !busy ? View.VISIBLE : View.GONE);
        open.setVisibility(done && !busy ? View.VISIBLE : View.GONE);
    }
}
