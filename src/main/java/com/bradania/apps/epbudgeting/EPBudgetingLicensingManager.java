/*
 * Runs the application's license check through a single shared instance. start stores the caller's
 * callback, verifies the anchor, then sets a fresh secure key on LicensePropertyManager and checks
 * the license with that key's SHA-256 hash. If the check passes, start repeats this with another
 * fresh key to register the instance as a license-state listener. Any failure reports false to the
 * callback at once. Later state-change events reuse the stored callback to report the verified
 * license state.
 */
package com.bradania.apps.epbudgeting;

import com.bradania.licensing.LicensePropertyManager;
import com.bradania.licensing.antipiracy.Result;
import com.bradania.licensing.event.EPLicenseStateChangeEvent;
import com.bradania.licensing.event.EPLicenseStateChangeListener;

import unnamed.BooleanCallback;
import unnamed.LicenseChecker;
import unnamed.LicenseException;
import unnamed.RandomDiceHasher;

public class EPBudgetingLicensingManager 
                     implements EPLicenseStateChangeListener {
    
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    static private EPBudgetingLicensingManager instance = null;

    /**
     * Set by start and used again by licenseStateChanged, so start must run before any license
     * event can be reported.
     */
    private BooleanCallback resultHandler = null;
    private RandomDiceHasher keyGenerator = new RandomDiceHasher();

    public static EPBudgetingLicensingManager getInstance() {
        if( instance == null ) {
            instance = new EPBudgetingLicensingManager();
        }
        return instance;
    }

    public void start(BooleanCallback callback) {

        resultHandler = callback;

        LicenseChecker checkerObj = new LicenseChecker();

        // verify the anchor before checking the license
        if (verifyAnchor()) {
            // Check for a valid product key
            RandomDiceHasher hasher = new RandomDiceHasher();
            String key = hasher.rollDice(6);
             
            // Set the secure application key
            LicensePropertyManager.getInstance().setSecureKey(key);

            // The key just set as the secure key is passed in only as its SHA-256 digest.
            Result result = LicensePropertyManager.getInstance().checkLicense(hasher.sha256(key));

            // Check results from the product key
            if (result.getStatus() == Result.good){

                // Listen for a license change
                key = hasher.rollDice(6);
                // Replaces the key used for the license check, so the listener registration and
                // later events are matched against this second key.
                LicensePropertyManager.getInstance().setSecureKey(key);
                result = LicensePropertyManager.getInstance().addLicenseStateChangeListener(hasher.sha256(key),this);
                // A successful registration reports nothing here; true can only reach the callback
                // later, through licenseStateChanged.
                if (result.getStatus() != Result.good){
                    callback.onValue(false);
                }
            } else {
                callback.onValue(false);
            }        
        } else {                    
            callback.onValue(false);
        }
    }

    public Boolean verifyAnchor(){
        // return true if the anchor was verified, otherwise false

        Boolean anchorStatus = false;

        // obtain the anchor
        Result key = LicensePropertyManager.getInstance().getAnchor();

        LicenseChecker checkerObj = new LicenseChecker();        
        // When the anchor lookup does not succeed, anchorStatus stays false and the license check
        // in start is skipped.
        if (key.getStatus()) {
            // verify the key
            anchorStatus = checkerObj.verifyKey(key.getValue(),LicensePropertyManager.getInstance().getSecureAnchor());
        }
        return anchorStatus;
    }

    //EPLicenseStateChangeListener
    @Override
    public void licenseStateChanged(EPLicenseStateChangeEvent event) {
        // Create a LicenseChecker
        try {       
            LicenseChecker checkerObj = new LicenseChecker();     
            // The event's key is compared with the current secure key, which is the one set when
            // the listener was registered.
            Boolean state = checkerObj.verifyOrExit(event.getKey(), 
                    LicensePropertyManager.getInstance().getSecureKey(),
                    event.isLicensed());

            resultHandler.onValue(state);

        } catch (LicenseException ex) {
            // A LicenseException ends the handler without calling the callback.
            return ;
        }
    }
}
