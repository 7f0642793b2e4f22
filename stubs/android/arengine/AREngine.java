/*
 * Stand-in for the AR engine (camera and sign recognition), which cannot be had here.
 * It holds a list of targets (stubs/ar-targets.json: name, width, height, metadata JSON). What
 * the camera sees is set by naming a target, or none (pointCameraAt). Each update() compares
 * that with what it tracked before and reports a found target with its metadata and size, a
 * lost one, or no match for a name that is not in its list. The pose is a fixed view of the
 * target straight on.
 */
package arengine;

import android.opengl.Matrix;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class AREngine
{
    public interface Listener
    {
        void TargetFound(String name, String metadata, float width, float height);

        void TargetLost(String name);

        void NoMatch();

        void Error(String message);
    }

    public static class Target
    {
        public String name;
        public float width;
        public float height;
        public String metadata;
    }

    public static String targetsFile = "stubs/ar-targets.json";

    private static volatile String cameraSees;

    /**
     * Names what the camera sees from now on; null is nothing.
     */
    public static void pointCameraAt(String name)
    {
        cameraSees = name;
    }

    private final ArrayList<Target> targets;
    private boolean running;
    private String reported = "";
    private Target tracked;

    /**
     * Keys must be given, as the real engine needs them; their values are not checked here.
     */
    public AREngine(String accessKey, String secretKey) throws IOException
    {
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty())
        {
            throw new IOException("AR engine keys missing");
        }
        try (Reader reader = new FileReader(targetsFile))
        {
            targets = new Gson().fromJson(reader, new TypeToken<ArrayList<Target>>(){}.getType());
        }
    }

    public void start()
    {
        running = true;
    }

    public void stop()
    {
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * One camera frame: reports a change of what is seen to the listener.
     */
    public void update(Listener listener)
    {
        if (!running)
        {
            return;
        }
        String seen = cameraSees == null ? "" : cameraSees;
        if (seen.equals(reported))
        {
            return;
        }
        if (tracked != null)
        {
            listener.TargetLost(tracked.name);
            tracked = null;
        }
        reported = seen;
        for (Target target : targets)
        {
            if (target.name.equals(seen))
            {
                tracked = target;
                listener.TargetFound(target.name, target.metadata, target.width, target.height);
                return;
            }
        }
        listener.NoMatch();
    }

    public Target getTracked()
    {
        return tracked;
    }

    /**
     * Model-view matrix of the tracked target: centred, facing the camera, far enough back for
     * its width to fill a 60 degree view.
     */
    public float[] getPose()
    {
        float[] pose = new float[16];
        Matrix.setIdentityM(pose, 0);
        if (tracked != null)
        {
            Matrix.translateM(pose, 0, 0f, 0f, -tracked.width);
        }
        return pose;
    }
}
