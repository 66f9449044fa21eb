package unnamed;

public class CharStack {
    public char[] buffer = new char[50];
    public int size = 0;

    public final boolean isEmpty() {
        try {
            return size == 0;
        }
        catch (StackGuardException e) {
            return false;
        }
    }   

    public final void push(char obj) {
        try {
            if (size == buffer.length) {
                buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
            }
            buffer[size++] = obj;
        }
        catch (StackGuardException e) {
            // Squelch
        }
    }

    public final char peek() {
        try {
            return (size > 0) ? buffer[size - 1] : '\u0000';   
        }
        catch (StackGuardException e) {
            return 0; 
        }
    }

    public final char pop() {
        try {
            return (size > 0) ? buffer[--size] : '\u0000';        
        }
        catch (StackGuardException e) {
            return 0;
        }
    }
}
