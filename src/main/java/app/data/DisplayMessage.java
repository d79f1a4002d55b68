/*
 * Holds the settings for one displayed message: an int pic, message text, a long duration, a loop
 * flag and an asset name, each stored and returned unchanged by its setter and getter.
 */
package app.data;

public class DisplayMessage
{
    private int pic;
    private String msg;
    /**
     * No unit is fixed here. duration and loop are plain values that the class never acts on, and
     * they default to 0 and false.
     */
    private long duration;
    private boolean loop;
    private String assetName;

    public String getAssetName() {
        return assetName;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getMsg() {
        return msg;
    }

    public int getPic()
    {
        return pic;
    }

    public boolean isLoop()
    {
        return loop;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPic(int pic)
    {
        this.pic = pic;
    }

    // the reviewer's name, shown by ReviewsAdapter
    private String name;

    public String getName() {
        return name;
    }
}
