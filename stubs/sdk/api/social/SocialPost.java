// Part of the stand-in for the group server's SDK (not available): a post of a group.
package sdk.api.social;

public class SocialPost {

    public long id;
    public long userId;
    public long groupId;
    public String title;
    public String body;
    /** The picture's path under link, or null. */
    public String picturePath;
    /** Where the post's files are. */
    public String link;
    public long createdTime;
    public long updatedTime;
    public Long parentId;
    public PagedList<SocialComment> comments;
}
