import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpenThread extends java.lang.Thread
{
    private final D2C_Bundle_ODP midlet;
    private final int index;

    UrlOpenThread(D2C_Bundle_ODP midlet, int index)
    {
        this.midlet = midlet;
        this.index=index;
    }

    public final void run()
    {
        try
        {
            midlet.platformRequest(new StringBuffer().append("http://").append(midlet.downloadUrls[index]).append("&UIDMSIN=").append(D2C_Bundle_ODP.resolveDeviceId(midlet)).toString());
        }
        catch (ConnectionNotFoundException cnfe)
        {
        }
    }

}
