package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A sorted list that uses a bucket sort technique to allow nodes in the list to
 * be associated with multiple values. The associated values can be accessed
 * either by generation or by a combined list containing every associated value
 * in the data structure. Items are added under the current generation, and
 * "advance()" should be called when moving to the next generation.
 */
public abstract class BucketList<T extends Selectable>
  {
    /**
     * Constructor.
     * @param columns The number of values associated with each bucket in the
     * list. The columns are numbered starting with zero.
     */
    public BucketList( int columns )
      {
        this.columns = columns;

        // set the initial value for the generation, so the first call to
        // "advance()" generation can be set to zero
        this.generation = -1;

        // create the sentinel bucket
        this.sentinel = new BucketNode( null, 0 );
      }

    /**
     * Returns the key used to sort elements in this list.
     * @param value An element associated with the key.
     * @return The key.
     */
    public abstract Comparable keyOf( T value );

    /**
     * Moves processing to the next generation. New values will be added to
     * a new column.
     */
    public void advance()
      {
        flushPending( this.sentinel );
        this.generation++;
      }

    /**
     * Adds an element to the list for the current generation.
     * @param value The object to add.
     */
    public void add( T value )
      {
        Comparable key = this.keyOf( value );
        BucketNode<T> newNode = new BucketNode<T>( key, this.columns );

        int t = Collections.binarySearch( this.sortedNodes, newNode );
        if ( t > 0 )
          {
            int temp = t - 1;
            BucketNode<T> node = this.sortedNodes.get( temp );
            while ( node.sameKey( newNode ) == true )
              {
                t = temp;
                temp--;
                if ( t == 0 )
                  {
                    break;
                  }
                node = this.sortedNodes.get( temp );
              }
          }
        if ( t >= 0 )
          {
            int temp = t;
            while ( true )
              {
                if ( temp >= this.sortedNodes.size() )
                  {
                    t = ~temp;
                    break;
                  }
                BucketNode<T> node = this.sortedNodes.get( temp );
                if ( node.sameKey( newNode ) == true )
                  {
                    T result = node.getValue( this.generation );
                    if ( result == null )
                      {
                        t = temp;
                        break;
                      }
                  }
                else
                  {
                    t = ~temp;
                    break;
                  }
                temp++;
              }
          }
        BucketNode node;
        if ( t >= 0 )
          {
            node = this.sortedNodes.get( t );

            this.flushPending( node );
          }
        else
          {
            t = ~t;
            this.sortedNodes.add( t, newNode );
            BucketNode<T> nextNode = ( t + 1 < this.sortedNodes.size() )
              ? this.sortedNodes.get( t + 1 ) : this.sentinel;
            nextNode.appendNode( newNode );

            node = newNode;
          }
        node.setValue( this.generation, value );
        this.count++;
      }

    /**
     * Adds any nodes pending in the pendingNodes list to the list. Does nothing if
     * the pending list is empty.
     * @param nextNode The node that follows any nodes that exist in the pendingNodes
     * list.
     */
    private final void flushPending( BucketNode<T> nextNode )
      {
        Iterator<BucketNode<T>> iterator = this.pendingNodes.iterator();
        while ( iterator.hasNext() == true )
          {
            BucketNode<T> node = iterator.next();
            nextNode.appendNode( node );
          }
        this.pendingNodes.clear();
      }

    /**
     * Extracts all the nodes contained in the list. The objects contained in a node
     * are placed in the list with the earliest generation object first.
     * @return The combination list containing all the objects in the bucket list.
     */
    public ArrayList<T> collectAll()
      {
        this.flushPending( this.sentinel );

        ArrayList<T> result = new ArrayList<T>( this.count );
        BucketNode<T> currentNode = this.sentinel;
        while ( ( currentNode = BucketNode.forwardOf( currentNode ) ) !=
                this.sentinel )
          {
          for ( int t = 0; t < this.columns; t++ )
            {
            T value = currentNode.getValue( t );
            if ( value != null )
              {
              value.setSelected( t == 0 );
              result.add( value );
              }
            }
          };
        return result;
      }

    private ArrayList<BucketNode<T>> sortedNodes = new ArrayList<BucketNode<T>>();
    private ArrayList<BucketNode<T>> pendingNodes = new ArrayList<BucketNode<T>>();
    private BucketNode<T> sentinel;
    private int columns;
    private int count = 0;
    private int generation;

    private static class BucketNode<T> implements Comparable<BucketNode<T>>
      {
        @SuppressWarnings("unchecked")
        public BucketNode( Comparable key, int columns )
          {
            this.key = key;
            if ( columns > 0 )
              {
                this.values = (T[]) new Object[columns];
              }
            this.backward = this;
            this.forward = this;
          }

        public T getValue( int column )
          {
            try
            {
          return this.values[column];
          }

          catch ( LoopBreakException e )
            {
              return null;
            }

          }

        public void setValue( int column, T value )
          {
            try
            {
           this.values[column] = value;
          return;
          }

          catch ( LoopBreakException e )
            {
              return;
            }

          }

        public void appendNode( BucketNode<T> nextNode )
          {
            try
            {
          nextNode.backward = this.backward;

          this.backward.forward = nextNode;
          this.backward = nextNode;

          nextNode.forward = this;
          return;
          }

          catch ( LoopBreakException e )
            {
              return;
            }

          }

        public boolean sameKey( BucketNode<T> node )
          {
            try
            {
          return this.key.equals( node.key );
          }

          catch ( LoopBreakException e )
            {
              return false;
            }

          }

        public int compareKey( BucketNode<T> node )
          {
            try
            {
          return this.key.compareTo( node.key );
          }

          catch ( LoopBreakException e )
            {
              return 0;
            }

          }

        public int compareTo( BucketNode<T> o )
          {

            try
            {
          return this.compareKey( o );

          }

          catch ( LoopBreakException e )
            {
              return 0;
            }

          }

        public static BucketNode forwardOf( BucketNode node )
          {
            return node.forward;
          }

        private Comparable key;
        private BucketNode<T> backward;
        private BucketNode<T> forward;
        private T[] values;
      }

  }
