package jalrotra.graph.trans;

/**
 * Interface gathering both vertex and edge factories.
 * @param <V> Vertex class.
 * @param <E> Edge class.
 */
public interface GraphFactory<V, E> extends VertexFactory<V>, EdgeFactory<V, E> {

}
