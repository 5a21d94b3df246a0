/*
 * Downloads the media of a social item into local files. downloadSocialItemResources picks one
 * main image or video URL and one profile picture URL, based on the item's network. It hands each
 * non-empty URL to the download service and stores the returned file path back on the item. The
 * main resource decides the result: if it is present and fails, the method returns false before
 * trying the user picture. A failed user picture is only logged.
 */
package com.torsara.test;

import com.torsara.common.logging.ILog;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.DownloadService;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.foursquare.FoursquareUser;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.sdk.model.social.yelp.YelpUser;

import java.util.List;

class SocialDownloader {
    private ILog _log;
    private DownloadService _downloadService;

    public SocialDownloader(ILog log, IDownloadService downloadService) {
        _log = log;
        // The service must be a DownloadService instance, otherwise this cast throws
        // ClassCastException when the object is built.
        _downloadService = (DownloadService)downloadService;
    }

    public boolean downloadSocialItemResources(SocialItem item) {
        // Both paths start empty, so a network without a branch below, or a branch that finds
        // nothing, skips that download at the checks further down.
        String remoteResourcePath = "";
        String remoteUserImagePath = "";
        if (item.getSocialNetwork() == SocialNetwork.Instagram) {
            _log.verbose("Downloading resources for Instagram item " + item.getId());
            InstagramItem instagramItem = (InstagramItem) item;
            // Calling equals on the literal keeps a null post type from throwing; such an item
            // falls to the image branch.
            if ("video".equals(instagramItem.getPostType())) {
                remoteResourcePath = instagramItem.getVideos().getStandardResolution().getUrl();
            } else {
                remoteResourcePath = instagramItem.getImages().getStandardResolution().getUrl();
            }

            InstagramUser user = instagramItem.getUser();
            if (user != null) {
                remoteUserImagePath = user.getProfilePicture();
            }
        } else if (item.getSocialNetwork() == SocialNetwork.Facebook) {
            _log.verbose("Downloading resources for Facebook item " + item.getId());
            FacebookItem facebookItem = (FacebookItem) item;
            remoteResourcePath = facebookItem.getPicture();

            FacebookUser user = facebookItem.getUser();
            if (user != null) {
                remoteUserImagePath = user.getProfileImageHttps();
            }
        } else if (item.getSocialNetwork() == SocialNetwork.Twitter) {
            _log.verbose("Downloading resources for Twitter item " + item.getId());
            TwitterItem twitterItem = (TwitterItem) item;
            List<TwitterMedia> media = twitterItem.getMedia();
            if (media != null && !media.isEmpty()) {
                // Only the first media entry is downloaded; a null first entry leaves the main
                // path empty.
                TwitterMedia twitterMedia = media.get(0);
                if (twitterMedia != null) {
                    remoteResourcePath = twitterMedia.getMediaUrlHttps();
                }
            }

            TwitterUser user = twitterItem.getUser();
            if (user != null) {
                remoteUserImagePath = user.getProfileImageHttps();
            }
        } else if (item.getSocialNetwork() == SocialNetwork.Foursquare) {
            _log.verbose("Downloading resource for Foursquare item " + item.getId());

            // Foursquare and Yelp items get no main resource here, only the user's photo.
            FoursquareItem foursquareItem = (FoursquareItem) item;
            FoursquareUser user = foursquareItem.getUser();
            if (user != null) {
                remoteUserImagePath = user.getPhoto();
            }
        } else if (item.getSocialNetwork() == SocialNetwork.Yelp) {
            _log.verbose("Downloading resources for Yelp item " + item.getId());

            YelpItem yelpItem = (YelpItem) item;
            YelpUser user = yelpItem.getUser();
            if (user != null) {
                remoteUserImagePath = user.getProfileImageUrl();
            }
        }

        // Null and empty paths are skipped, so an item with no main media can still return true.
        if (remoteResourcePath != null && !remoteResourcePath.isEmpty()) {
            // Only the Instagram, Facebook and Twitter branches set a main path, so those items
            // must be ImageItem instances for this cast to hold.
            boolean result = downloadImage((ImageItem) item, remoteResourcePath);
            if (!result)
                return false;
        }
        // The user picture's outcome is ignored, so its failure never changes the return value.
        if (remoteUserImagePath != null && !remoteUserImagePath.isEmpty()) {
            downloadUserImage(item, remoteUserImagePath);
        }

        return true;
    }

    /**
     * Fetches remotePath with the value 300 and on success records the local file path as the
     * item's image path; a null resource and a DownloadException both log an error and give false.
     */
    private boolean downloadImage(ImageItem item, String remotePath) {
        try {
            Resource resource = _downloadService.get(remotePath, 300);
            if (resource != null) {
                item.setImageLocalPath(resource.getFilePath());
                return true;
            } else {
                _log.error("Could not download image from '%s'.", remotePath);
                return false;
            }
        } catch (DownloadException e) {
            _log.error("Image from '%s' failed to download with reason '%s'.", remotePath, e.getReason().toString());
            return false;
        }
    }

    /**
     * Same flow as downloadImage with the value 20, but nothing is returned: a null resource logs
     * an error, a DownloadException only a warning.
     */
    private void downloadUserImage(SocialItem item, String remotePath) {
        try {
            Resource resource = _downloadService.get(remotePath, 20);
            if (resource != null) {
                item.setUserImageLocalPath(resource.getFilePath());
            } else {
                _log.error("Could not download user image from '%s'.", remotePath);
            }
        } catch (DownloadException e) {
            _log.warn("User image from '%s' failed to download with reason '%s'.", remotePath, e.getReason().toString());
        }
    }
}
