/*
 * Holds a textured quad for GLES 2.0: a vertex buffer of four corners and a growable list of
 * bitmap slots, each with a texture id and the texture unit it binds to. Textures are read from
 * PKM assets through the renderer's Context and uploaded as ETC1. setCacheData lets a mesh draw
 * with another mesh's texture ids without owning them, and the listener hands out fresh ids after
 * each load. draw binds the visible slots and draws one four-vertex strip, so texture and draw
 * calls need the GL thread.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A quad of width × height centred on its origin, with ETC1 (PKM) bitmaps each bound to a texture
 * unit, its layer.
 */
public class Mesh {

    /**
     * One texture slot; texture 0 means nothing is uploaded, and a null name means the slot was
     * never loaded from an asset.
     */
    static final class Bitmap {
        String name;
        int texture;
        int layer;
        boolean visible = true;
    }

    private final Renderer renderer;
    final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * SceneObject.draw resets this to identity and rewrites it every frame, so translate and scale
     * calls last only until the next reset.
     */
    private final float[] modelMatrix = new float[16];
    private FloatBuffer vertices;
    private MeshCacheListener cacheListener;
    /**
     * True while the slots hold another mesh's textures, which must not be deleted here.
     */
    private boolean sharedTextures;
    protected float width;
    protected float height;
    protected boolean mirrored;
    /**
     * Used as the quad's z and as the key SceneObjectList sorts by; offsetX and offsetY are
     * relative to the owning object's position.
     */
    float depth;
    float offsetX;
    float offsetY;

    public Mesh(Renderer renderer, float width, float height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        Matrix.setIdentityM(modelMatrix, 0);
        build();
    }

    /** Fills the vertex buffer: x, y, z, u, v for each corner of a triangle strip. */
    protected void build() {
        // mirrored swaps the u ends so the image flips left to right, and v is 1 at the bottom
        // corners. mirrored is read only here, so a change to it needs a rebuild.
        float w = width / 2, h = height / 2, u0 = mirrored ? 1 : 0, u1 = 1 - u0;
        float[] data = { -w, -h, 0, u0, 1, w, -h, 0, u1, 1, -w, h, 0, u0, 0, w, h, 0, u1, 0 };
        // Uses direct, native-order memory, which glVertexAttribPointer needs for a client-side
        // buffer.
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data).position(0);
    }

    private Bitmap bitmap(int i) {
        // Grows the list with empty slots, so any non-negative index is valid.
        while (bitmaps.size() <= i) {
            bitmaps.add(new Bitmap());
        }
        return bitmaps.get(i);
    }

    public void setLayer(int i, int unit) {
        bitmap(i).layer = unit;
    }

    public void setBitmapVisible(int i, boolean on) {
        bitmap(i).visible = on;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    public void setCacheListener(MeshCacheListener listener) {
        cacheListener = listener;
    }

    public int[] getCacheData() {
        int[] ids = new int[bitmaps.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = bitmaps.get(i).texture;
        }
        return ids;
    }

    /** Draws with another mesh's textures; they stay that mesh's to free. */
    public void setCacheData(int[] ids) {
        // release frees this mesh's own textures and clears the shared flag first. Setting the
        // flag afterwards keeps later resets from deleting the other mesh's textures.
        release();
        sharedTextures = true;
        for (int i = 0; i < ids.length; i++) {
            bitmap(i).texture = ids[i];
        }
    }

    void setBitmaps(String[] names) {
        clearBitmaps();
        replaceBitmaps(names);
    }

    /** Loads the named assets into the first slots, freeing the textures they held. */
    void replaceBitmaps(String[] names) {
        // Slots past names.length keep whatever they held.
        for (int i = 0; i < names.length; i++) {
            resetBitmap(i);
            bitmap(i).name = names[i];
            bitmap(i).texture = loadTexture(names[i]);
        }
        // The listener is told only after every named slot has uploaded, so it sees a full set of
        // ids.
        if (cacheListener != null) {
            cacheListener.onMeshCacheData(this);
        }
    }

    void resetBitmap(int i) {
        Bitmap b = bitmap(i);
        if (b.texture != 0 && !sharedTextures) {
            GLES20.glDeleteTextures(1, new int[] { b.texture }, 0);
        }
        b.texture = 0;
    }

    void clearBitmaps() {
        // Textures are freed before the slots are dropped, or their ids would be lost while still
        // allocated in GL.
        release();
        bitmaps.clear();
    }

    boolean isLoaded() {
        for (Bitmap b : bitmaps) {
            // Shared slots have no name, so they count as loaded.
            if (b.name != null && b.texture == 0) {
                return false;
            }
        }
        return true;
    }

    void release() {
        for (int i = 0; i < bitmaps.size(); i++) {
            resetBitmap(i);
        }
        // Cleared so that textures loaded after this are owned, and later freed, by this mesh.
        sharedTextures = false;
    }

    void draw(int program, float[] mvpMatrix) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(position);
        // Each vertex is 5 floats, a 20-byte stride; position 3 starts the buffer at the u of the
        // first vertex.
        vertices.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        for (Bitmap b : bitmaps) {
            if (b.visible && b.texture != 0) {
                // Layer 1, for example, binds to GL_TEXTURE1 and sets the sampler uTexture1 to 1.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + b.layer);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, b.texture);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture" + b.layer), b.layer);
            }
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Reads a PKM image (16-byte header, then ETC1 blocks) and uploads it. */
    private int loadTexture(String name) {
        try (InputStream in = renderer.getContext().getAssets().open(name)) {
            DataInputStream data = new DataInputStream(in);
            byte[] header = new byte[16];
            data.readFully(header);
            if (!new String(header, 0, 6, "US-ASCII").equals("PKM 10")) {
                throw new IllegalArgumentException(name + " is not a PKM image");
            }
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
            // Bytes 8 and 10 hold the padded width and height, and the mask reads those shorts as
            // unsigned. ETC1 stores 8 bytes per 4 by 4 block, so a 256 by 128 image needs 64 × 32
            // × 8 = 16384 bytes.
            int size = (h.getShort(8) & 0xffff) / 4 * ((h.getShort(10) & 0xffff) / 4) * 8;
            byte[] blocks = new byte[size];
            data.readFully(blocks);
            ByteBuffer pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            pixels.put(blocks).position(0);
            int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Bytes 12 and 14 hold the image's own width and height.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES,
                    h.getShort(12) & 0xffff, h.getShort(14) & 0xffff, 0, size, pixels);
            return id[0];
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read texture " + name, e);
        }
    }
}
