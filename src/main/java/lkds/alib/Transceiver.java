/*
 * Passes outgoing messages to a host "tree" object through reflection and hands incoming packages
 * to its own set of observers. The constructor looks up SendMes(CMes.askFromMain, byte[], int,
 * int) on the tree's class, and SendMes(CMesDisp) on the object held in the tree's public field
 * s_Send. Any lookup failure is printed and leaves that Method null, so the matching send overload
 * returns false. Observers added here live only in this class's set, and onPackage is the path
 * that reaches them.
 */
package lkds.alib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;


public class Transceiver extends Observable {

    /**
     * Holds the most recently created instance, and is null until getTransceiver(tree) has run.
     */
    private static Transceiver transceiver;

    private Object tree, treeSender;
    private Set<Observer> listeners = new HashSet();
    private Method sendMesMethod = null, sendDispMethod = null;

    /**
     * Creates a new instance bound to the given tree and stores it.
     * @param tree object.
     * @return Transceiver class.
     */
    static public Transceiver getTransceiver(Object tree){
        // Each call builds a new instance and replaces the stored one, so earlier holders keep a
        // different object.
        transceiver = new Transceiver(tree);
        return transceiver;
    }

    /**
     * Returns the last created instance.
     * @return Transceiver class
     */
    static public Transceiver getTransceiver() {
        return transceiver;
    }

    private Transceiver(Object tree) {
        this.tree = tree;

        Class treeClass = this.tree.getClass();
        Class[] paramTypes = new  Class[] {CMes.askFromMain.class, byte[].class, int.class, int.class};

        try {
            // getMethod finds only public methods, including inherited ones.
            sendMesMethod = treeClass.getMethod("SendMes", paramTypes);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            // For a static field, Field.get ignores the object passed to it.
            treeSender = treeClass.getField("s_Send").get(new Object());
            sendDispMethod = treeSender.getClass().getMethod("SendMes", CMesDisp.class);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the reflected call completes without throwing.
     */
    public boolean send(CMes.askFromMain ask, byte[] data, int number) {
        if ( sendMesMethod == null ) {
            return false;
        }
        try {
            // The last int parameter of SendMes is always passed as 0, and number is autoboxed to
            // Integer.
            Object[] args = new Object[] {ask, data, number, 0};
            sendMesMethod.invoke(tree, args);
            return true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean send(CMesDisp cMesDisp) {
        if ( sendDispMethod == null ) return false;
        try {
            Object[] args = new Object[] {cMesDisp};
            sendDispMethod.invoke(treeSender, args);
            return true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Добавляем в список new Observer
     * @param o Observer subscriber
     */
    @Override
    public void addObserver(Observer o) {
        // Does not call super, so Observable's own list and notifyObservers never see this
        // observer, and a duplicate is ignored by the HashSet.
        listeners.add(o);
    }

    /**
     * Удаляем Observer из списка.
     */
    @Override
    synchronized public void deleteObserver(Observer o) {
        listeners.remove(o);
        // Removes from both lists, matching observers that might have been registered with either.
        super.deleteObserver(o);
    }

    /**
     * Отсылаем new package.
     * Отсылаем Observer
     * @param mes CMes mes
     */
    public void onPackage(CMes mes) {
        // Calls update directly, without setChanged, in HashSet iteration order, which is
        // unspecified.
        for(Observer observer : listeners) {observer.update(this, mes);}
    }

}
