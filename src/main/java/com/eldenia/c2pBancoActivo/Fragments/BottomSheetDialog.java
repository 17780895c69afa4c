/*
 * Shows the banks passed in its "bancos" argument as a tappable list in a bottom sheet and hands
 * the chosen one back to the payment form. Gson turns the argument's JSON into Banco objects, and
 * their names feed an ArrayAdapter. A tap writes the matching bank's name into the static
 * Activity_C2P.autoTxt, then dismisses the sheet. The caller must set the argument before showing
 * the sheet, and Activity_C2P must already hold autoTxt.
 */
package com.eldenia.c2pBancoActivo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.c2pBancoActivo.Activitys.Activity_C2P;
import com.eldenia.c2pBancoActivo.Model.Banco;
import com.eldenia.c2pBancoActivo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists the banks of its "bancos" argument; a pick goes into Activity_C2P.autoTxt
 */
public class BottomSheetDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_bancos, container, false);

        // A default Gson fills Banco by field name, so each JSON object needs the keys name, code
        // and logo.
        final ArrayList<Banco> bancos = new Gson().fromJson(getArguments().getString("bancos"),
                new TypeToken<ArrayList<Banco>>() {
                }.getType());

        ArrayList<String> names = new ArrayList<>();
        for (Banco banco : bancos) {
            names.add(banco.getName());
        }

        ListView list_bancos = view.findViewById(R.id.list_bancos);
        list_bancos.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_list_item, names));
        list_bancos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // names was built in the order of bancos, so the list position indexes bancos
                // directly. Only the name, not the code, reaches the field.
                Activity_C2P.autoTxt.setText(bancos.get(position).getName());
                dismiss();
            }
        });

        return view;
    }
}
