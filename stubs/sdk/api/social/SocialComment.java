// Part of the stand-in for the group server's SDK (not available): a comment on a post.
package sdk.api.social;

public class SocialComment {

    public long id;
    public long userId;
    public String body;
    public long createdTime;
    /** Set when the comment was deleted. */
    public Long deletedTime;
}
