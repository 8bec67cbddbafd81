package unnamed;

/**
 * Told which banner picture was tapped (0-based, the index into the banner's list).
 */
public interface BannerClickListener {

    void onBannerClick(int position);
}
