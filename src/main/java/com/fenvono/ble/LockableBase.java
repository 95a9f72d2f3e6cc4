/*
 * Offers a reentrant lock whose lockAccess and unlockAccess calls must pair on each thread; isBusy
 * reports false here.
 */
package com.fenvono.ble;

import java.util.concurrent.locks.ReentrantLock;

public class LockableBase
{
    private final ReentrantLock guard = new ReentrantLock();
    
    protected final void lockAccess()
    {
        this.guard.lock();
    }

    protected final void unlockAccess()
    {
        this.guard.unlock();
    }

    public boolean isBusy()
    {
        return false;
    }
}
