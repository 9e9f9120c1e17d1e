// Stand-in for AndEngine's VertexBufferObjectManager: an empty token, no buffers.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
