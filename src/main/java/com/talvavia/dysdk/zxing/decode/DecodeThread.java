/*
 * Decodes barcodes on a dedicated looper thread, fed by messages from the capture screen: camera
 * preview frames and images picked by uri. The constructor fills a shared hint map. run() creates
 * a DecodeHandler on the new looper and then releases a latch, and getHandler() blocks on that
 * latch, so the thread must be started before anyone asks for its handler. Frames are decoded by
 * one zxing reader with the plain hints and images by another with TRY_HARDER added. Each outcome
 * goes back as a message to one of the activity's two handlers, and a quit message stops the
 * looper, which ends run().
 */
package com.talvavia.dysdk.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.talvavia.dysdk.zxing.android.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes: preview frames (3200, replies 3203/3204 to the activity's handler) and
 * album images (3201, replies 3203/3205/666 to the activity's message handler). 3202 quits it.
 */
public final class DecodeThread extends Thread {
    private static final String TAG = "DecodeThread";
    /** Album images are sampled down until neither side exceeds this. */
    private static final int MAX_IMAGE_SIDE = 1200;

    private final CaptureActivity activity;
    /**
     * Filled by the constructor and read by DecodeHandler's constructor on the decode thread, so
     * every hint must be in place before start().
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down only after handler is assigned, so a waiting getHandler() sees the handler that
     * run() created; the latch's await and countDown also order that write before the read on
     * another thread.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    /**
     * Waits until the thread's looper runs, so it may be called right after start().
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the returned handler may then
            // still be null because run() has not reached the countDown yet.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare(), so the Handler binds to this thread's looper and
        // handleMessage runs on the decode thread rather than the caller's.
        handler = new DecodeHandler();
        handlerReady.countDown();
        // Blocks here, dispatching messages, until a 3202 message quits the looper.
        Looper.loop();
    }

    private final class DecodeHandler extends Handler {
        private final MultiFormatReader frameReader = new MultiFormatReader();
        /**
         * A second reader lets album images use stronger hints without slowing every preview
         * frame; decode() resets whichever reader it used after each attempt.
         */
        private final MultiFormatReader imageReader = new MultiFormatReader();

        DecodeHandler() {
            frameReader.setHints(hints);
            // A copy, so TRY_HARDER reaches only the image reader and the shared map used by
            // frameReader stays unchanged.
            Map<DecodeHintType, Object> imageHints = new EnumMap<>(hints);
            imageHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            imageReader.setHints(imageHints);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3200: // decode a preview frame
                    decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case 3201: // decode the image at a uri
                    decodeImage((Uri) message.obj);
                    break;
                case 3202: // quit
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }

        private void decodeFrame(byte[] data, int width, int height) {
            // The whole frame is the crop (left 0, top 0, full width and height), and the final
            // false means the luminance is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result = decode(frameReader, source, false);
            // Fetched after decoding; when the activity has no handler, the reply, including any
            // result, is dropped.
            Handler target = activity.getHandler();
            if (target == null) {
                return;
            }
            if (result == null) {
                Message.obtain(target, 3204).sendToTarget();
                return;
            }
            Message reply = Message.obtain(target, 3203, result);
            // The thumbnail is rendered from the same luminance source, JPEG-compressed at quality
            // 50 and carried as bytes under "barcode_bitmap" next to the Result in one message.
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
            Bundle bundle = new Bundle();
            bundle.putByteArray("barcode_bitmap", out.toByteArray());
            reply.setData(bundle);
            reply.sendToTarget();
        }

        private void decodeImage(Uri uri) {
            Handler target = activity.getMessageHandler();
            // readBitmap returns null on any read failure; result then stays null and only 3205 is
            // sent, with no image.
            Bitmap bitmap = readBitmap(uri);
            Result result = null;
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // getPixels writes ARGB ints row by row with stride width, the layout
                // RGBLuminanceSource reads; a 1000x750 sampled image needs 750000 ints.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                result = decode(imageReader, new RGBLuminanceSource(width, height, pixels), true);
            }
            if (result != null) {
                Message.obtain(target, 3203, result).sendToTarget();
                return;
            }
            if (bitmap != null) {
                // Shows the picked image, so the user sees what could not be read.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // Sent on the same handler before 3205, so the receiver gets the image bytes
                // (quality 80) before the failure notice.
                Message.obtain(target, 666, out.toByteArray()).sendToTarget();
            }
            Message.obtain(target, 3205).sendToTarget();
        }

        /** Hybrid binarizer first; for album images the global histogram one as a second try. */
        private Result decode(MultiFormatReader reader, LuminanceSource source, boolean tryGlobal) {
            try {
                // Preview frames get this single attempt; album images, with tryGlobal true, get a
                // second try with GlobalHistogramBinarizer if this one finds nothing.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                if (tryGlobal) {
                    try {
                        return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                    } catch (ReaderException e2) {
                        // not found
                    }
                }
            } finally {
                // The finally block runs after whichever attempt returns or fails, so the reader
                // is reset before the next message in every path.
                reader.reset();
            }
            return null;
        }

        private Bitmap readBitmap(Uri uri) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight without allocating pixels, and
                // it consumes the stream, which is why the uri is opened again below.
                options.inJustDecodeBounds = true;
                InputStream in = activity.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                int sample = 1;
                // Doubles the sample until both sides fit within MAX_IMAGE_SIDE; for 4000x3000, 1
                // gives 4000 and 2 gives 2000, both too big, so 4 is chosen, giving 1000x750.
                while (options.outWidth / sample > MAX_IMAGE_SIDE || options.outHeight / sample > MAX_IMAGE_SIDE) {
                    sample *= 2;
                }
                // A fresh Options object, so inJustDecodeBounds is false and the second pass
                // really decodes the pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                in = activity.getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                return bitmap;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Cannot read " + uri, e);
                return null;
            }
        }
    }
}
