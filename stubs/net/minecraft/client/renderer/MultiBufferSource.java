// Stand-in for Minecraft MultiBufferSource: hands out a vertex buffer per render type; BufferSource records them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> pending = new LinkedHashMap<>();
        // What endBatch drew this frame, per render type (read by tests).
        public final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> list = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    list.add(new Vertex(x, y, z));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    // Packs the colour of the last added vertex as ARGB, so (255, 0, 0, 255) gives
                    // 0xFFFF0000; Minecraft writes it into a vertex buffer.
                    list.get(list.size() - 1).color = alpha << 24 | red << 16 | green << 8 | blue;
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            List<Vertex> list = pending.remove(type);
            if (list != null) {
                // Only records the vertices in drawn, unlike Minecraft, which draws them.
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(list);
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(pending.keySet())) {
                endBatch(type);
            }
        }
    }

    final class Vertex {
        public final float x, y, z;
        public int color = -1;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
