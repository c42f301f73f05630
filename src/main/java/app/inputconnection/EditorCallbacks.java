/*
 * Declares the hooks an editor host receives: attach, detach, pause and resume events, binding a
 * session with its connection info and options, state callbacks, and starting a session or handing
 * one over to another.
 */
package app.inputconnection;

import state.StateHolder;
import text.EditorState;
import callbacks.StateCallback;
import config.BindOptions;

import platform.FunctionAdapter;

public interface EditorCallbacks {
    void onAttach();

    void onBind(EditorSession editorSession, ConnectionInfo info, StateHolder holder, BindOptions options);

    void onCallback(StateCallback stateCallback);

    void onDetach();

    void onPause();

    void onResume();

    void startSession(EditorSession bindingSession, ActorDetailViewModel activeSession, EditorState session,
            FunctionAdapter sessionStateMachine, StateCallback onHandleCommand,
            StateCallback onEditCommands);

    void transferSession(EditorSession fromSession, EditorSession toSession);
}
