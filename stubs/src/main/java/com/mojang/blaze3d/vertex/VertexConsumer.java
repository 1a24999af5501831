// Stand-in for Blaze3D's VertexConsumer: the chained vertex writer particles draw into; Recording keeps the vertices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    VertexConsumer setLight(int packedLight);

    /** One written vertex; position relative to the camera, as particles write it. */
    final class Vertex {
        public float x, y, z, u, v, red, green, blue, alpha;
        public int light;
    }

    /** The host's consumer: nothing is drawn, every vertex is kept. */
    final class Recording implements VertexConsumer {
        public final List<Vertex> vertices = new ArrayList<>();

        private Vertex last() {
            return vertices.get(vertices.size() - 1);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            vertices.add(vertex);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            Vertex vertex = last();
            vertex.red = red;
            vertex.green = green;
            vertex.blue = blue;
            vertex.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            last().light = packedLight;
            return this;
        }
    }
}
