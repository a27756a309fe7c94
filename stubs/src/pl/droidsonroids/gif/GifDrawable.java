/*
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code built for Android
 * devices only. It opens the file, refuses one that is not a GIF, and shows its first frame.
 */
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable
{
    public GifDrawable(String filePath) throws IOException
    {
        super(BitmapFactory.decodeFile(checkGif(filePath)));
    }

    private static String checkGif(String filePath) throws IOException
    {
        byte[] header = new byte[6];
        InputStream in = new FileInputStream(filePath);
        try
        {
            if (in.read(header) != header.length || !new String(header, "ISO-8859-1").matches("GIF8[79]a"))
                throw new IOException("Not a GIF file: " + filePath);
        } finally
        {
            in.close();
        }
        return filePath;
    }
}
