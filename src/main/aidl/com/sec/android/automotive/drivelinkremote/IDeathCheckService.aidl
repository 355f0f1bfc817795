package com.sec.android.automotive.drivelinkremote;

/** Lets the car-mode app make sure the service watches the foreground launcher. */
interface IDeathCheckService {
    void start();
    void stop();
}
