/*
 * Binds each OnboardingItem to one slide view. onCreateViewHolder inflates the slide layout and
 * keeps its four views in a SlideHolder, and onBindViewHolder fills them from the item at that
 * position. The list is kept as given, so the slide count follows its size.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;

import java.util.List;

import onboarding.OnboardingItem;

/**
 * Pages of the onboarding ViewPager2: one slide per OnboardingItem.
 */
public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.SlideHolder> {

    private final Context context;
    private final List<OnboardingItem> onboardingItems;

    public IntroAdapter(Context context, List<OnboardingItem> onboardingItems) {
        this.context = context;
        this.onboardingItems = onboardingItems;
    }

    @NonNull
    @Override
    public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the layout's own params are kept, and attachToRoot stays false
        // because RecyclerView attaches the view itself.
        return new SlideHolder(LayoutInflater.from(context).inflate(R.layout.item_container_onboarding, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
        OnboardingItem item = onboardingItems.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // Both images take drawable resource ids, passed to setImageResource unchanged.
        holder.anim.setImageResource(item.getAnimRes());
        holder.image.setImageResource(item.getImageRes());
    }

    @Override
    public int getItemCount() {
        return onboardingItems.size();
    }

    /**
     * Looks the views up once per created slide, so a rebind does not search the layout again.
     */
    static class SlideHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView anim;
        final ImageView image;

        SlideHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textTitle);
            description = itemView.findViewById(R.id.textDescription);
            anim = itemView.findViewById(R.id.imageAnim);
            image = itemView.findViewById(R.id.imageOnboarding);
        }
    }
}
