// Stands in for AndEngine's VertexBufferObjectManager (no GL buffers are kept).
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
