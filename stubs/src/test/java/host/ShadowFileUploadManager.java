package host;

import android.content.Context;
import android.util.Pair;

import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.gl.glidentify.upload.FileUploadManager;
import com.netease.gl.glidentify.upload.UploadExtendListener;
import com.netease.gl.glidentify.upload.UploadInfo;
import com.netease.gl.glidentify.upload.UploadListener;
import com.netease.gl.glidentify.upload.nos.NosTokenInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Host stand-in for FileUploadManager's native uploadFileInternal (the engine library), done in
 * Java: tells an extend listener where the file goes, registers the task, and starts one
 * object-storage upload per file with the manager's own WrapperCallback (a second task for the
 * same file joins the running upload).
 */
@Implements(FileUploadManager.class)
public class ShadowFileUploadManager {
    @RealObject
    private FileUploadManager realManager;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void uploadFileInternal(int taskId, UploadInfo uploadInfo, NosTokenInfo nosTokenInfo, UploadListener uploadListener) throws Exception {
        if (uploadListener instanceof UploadExtendListener) {
            ((UploadExtendListener) uploadListener).onGetNosInfo(nosTokenInfo.getName(), nosTokenInfo.getBucket(), nosTokenInfo.getToken());
        }
        Map<Integer, Pair<UploadInfo, UploadListener>> uploadIdCache = (Map<Integer, Pair<UploadInfo, UploadListener>>) field("uploadIdCache");
        Map<UploadInfo, Pair<Object, UploadTaskExecutor>> uploadInfoCache = (Map<UploadInfo, Pair<Object, UploadTaskExecutor>>) field("uploadInfoCache");
        uploadIdCache.put(taskId, Pair.create(uploadInfo, uploadListener));
        Pair<Object, UploadTaskExecutor> running = uploadInfoCache.get(uploadInfo);
        if (running != null) {
            call(running.first, "addListener", UploadListener.class, uploadListener);
            call(running.first, "addId", int.class, taskId);
            return;
        }
        Context context = (Context) field("mContext");
        Method compositeUrl = FileUploadManager.class.getDeclaredMethod("compositeUrl", NosTokenInfo.class);
        compositeUrl.setAccessible(true);
        String url = (String) compositeUrl.invoke(realManager, nosTokenInfo);
        Class<?> wrapperClass = Class.forName(FileUploadManager.class.getName() + "$WrapperCallback");
        Constructor<?> constructor = wrapperClass.getDeclaredConstructor(FileUploadManager.class, Context.class, String.class, UploadInfo.class, UploadListener.class);
        constructor.setAccessible(true);
        Object wrapper = constructor.newInstance(realManager, context, url, uploadInfo, uploadListener);
        call(wrapper, "addId", int.class, taskId);
        UploadTaskExecutor executor = WanAccelerator.putFileByHttp(context, new File(uploadInfo.getFilePath()), uploadInfo.getFilePath(),
                nosTokenInfo.getBucket(), nosTokenInfo.getName(), nosTokenInfo.getToken(), (Callback) wrapper);
        uploadInfoCache.put(uploadInfo, Pair.create(wrapper, executor));
    }

    private Object field(String name) throws Exception {
        Field field = FileUploadManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(realManager);
    }

    private static void call(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(target, arg);
    }
}
