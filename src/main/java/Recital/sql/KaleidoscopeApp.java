/*
 * Subclasses Kaleidoscope with a public no-argument constructor and an empty body for each event
 * hook shown, so each of these events is received and ignored.
 */
package Recital.sql;

import Recital.Kaleidoscope;

//******************************************************************************
// class KaleidoscopeApp extends Kaleidoscope
//******************************************************************************

class KaleidoscopeApp extends Kaleidoscope
 {
  /**
   * Does nothing beyond the superclass's no-argument constructor, which Java calls implicitly.
   */
  public KaleidoscopeApp()
   {}
  public void onTransmit()
   {}  
  public void onReceive()
   {}   
  public void onIdle()
   {}   
  public void onReposition()
   {}   
  /**
   * The islocked argument is received but not used.
   */
  public void onLockwait(boolean islocked)
   {}   
  public void onValidate()
   {}   
  public void onDelete()
   {}   
  public void onError()
   {}   
  public void onStatusChanged()
   {}   
  public void onAddNew()  
   {}   
  public void onConnecting()
   {}   
  public void onConnected()
   {}   
  public void onDeleteError()
   {}   
  public void onUpdateError()
   {}   
  public void onConnectError()  
   {}   
  public void onValidationError()  
   {}   
  public void onAddNewError()  
   {}   
  public void onTimer()  
   {}   
  public void onDisconnecting()  
   {}   
  public void onDisconnected()
   {}   
  public void onUpdate()
   {}  
 }
